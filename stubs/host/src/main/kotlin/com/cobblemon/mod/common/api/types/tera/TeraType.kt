// Stand-in for Cobblemon's TeraType: its name.
package com.cobblemon.mod.common.api.types.tera

class TeraType(val name: String)
