/*
 * Shows MenuChoice objects in a list; each row's text comes from MenuChoice.toString.
 */
package app.menu

import android.content.Context
import android.widget.ArrayAdapter

class MenuAdapter(context: Context, resource: Int, textViewResourceId: Int, objects: Array<MenuChoice>) : ArrayAdapter<MenuChoice>(context, resource, textViewResourceId, objects)
