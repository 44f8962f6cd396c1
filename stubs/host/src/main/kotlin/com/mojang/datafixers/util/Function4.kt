// Stand-in for DataFixerUpper's Function4: a function of 4 arguments (the factory of a 4-field packet codec).
package com.mojang.datafixers.util

fun interface Function4<T1, T2, T3, T4, R> {
    fun apply(t1: T1, t2: T2, t3: T3, t4: T4): R
}
