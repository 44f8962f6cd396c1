// Stand-in for DataFixerUpper's Function6: a function of 6 arguments (the factory of a 6-field packet codec).
package com.mojang.datafixers.util

fun interface Function6<T1, T2, T3, T4, T5, T6, R> {
    fun apply(t1: T1, t2: T2, t3: T3, t4: T4, t5: T5, t6: T6): R
}
