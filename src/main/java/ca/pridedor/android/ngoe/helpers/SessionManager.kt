/*
 * Passes a Context to SessionManagerTemplate and also holds it in a private mutable property.
 */
package ca.pridedor.android.ngoe.helpers

import android.content.Context

import template.helpers.SessionManagerTemplate

class SessionManager(private var _context: Context) : SessionManagerTemplate(_context)
