// Stand-in for Mojang DataFixerUpper's MapCodec: a block's codec, which the mod only hands back to the game.
package com.mojang.serialization

open class MapCodec<A>
