/*
 * Looks up a string resource by name at runtime. getIdentifier returns 0 for an unknown name,
 * which becomes Resources.NotFoundException.
 */
package app.device.util

import android.content.Context
import android.content.res.Resources

fun Context.getStringResource(name: String, packageName: String = this.packageName): String =
    resources.getIdentifier(name, "string", packageName)
        .takeUnless { it == 0 }
        ?.let { resources.getString(it) }
        ?: throw Resources.NotFoundException("String resource ID @string/$packageName:$name")
