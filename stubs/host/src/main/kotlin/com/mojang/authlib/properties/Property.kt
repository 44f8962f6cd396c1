// Stand-in for Mojang authlib's Property: a named, optionally signed profile value.
package com.mojang.authlib.properties

class Property(val name: String, val value: String, val signature: String?)
