// Stand-in for DataFixerUpper's Function5: a function of 5 arguments (the factory of a 5-field packet codec).
package com.mojang.datafixers.util

fun interface Function5<T1, T2, T3, T4, T5, R> {
    fun apply(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5): R
}
