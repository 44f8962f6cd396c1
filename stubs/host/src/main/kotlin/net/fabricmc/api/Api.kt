// Stand-in for Fabric Loader's net.fabricmc.api: the environment type and annotation, and the initializers.
package net.fabricmc.api

enum class EnvType { CLIENT, SERVER }

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.FIELD, AnnotationTarget.CONSTRUCTOR)
annotation class Environment(val value: EnvType)

fun interface ModInitializer {
    fun onInitialize()
}

fun interface ClientModInitializer {
    fun onInitializeClient()
}
