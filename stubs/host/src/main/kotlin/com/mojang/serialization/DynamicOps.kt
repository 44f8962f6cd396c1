// Stand-in for Mojang DataFixerUpper's DynamicOps: the format a codec reads, here only a marker.
package com.mojang.serialization

interface DynamicOps<T>
