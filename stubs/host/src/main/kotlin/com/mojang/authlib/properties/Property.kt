// Stand-in for Mojang authlib's Property: a named, optionally signed profile value.
package com.mojang.authlib.properties

class Property(name: String, value: String, signature: String?)
