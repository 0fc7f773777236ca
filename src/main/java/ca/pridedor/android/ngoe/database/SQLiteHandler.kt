/*
 * Gives SQLiteHandlerTemplate a Context. The subclass itself keeps no reference to it.
 */
package ca.pridedor.android.ngoe.database

import android.content.Context

import template.database.SQLiteHandlerTemplate

class SQLiteHandler(context: Context) : SQLiteHandlerTemplate(context)
