// Stand-in for Mojang authlib's PropertyMap: the profile properties, several under one name.
package com.mojang.authlib.properties

class PropertyMap {
    private val entries = LinkedHashMap<String, MutableList<Property>>()

    fun put(key: String, value: Property): Boolean = entries.getOrPut(key) { ArrayList() }.add(value)
}
