// Stand-in for Fabric Loader's global property service for Mixin: a plain map of named properties.
package net.fabricmc.loader.impl.launch.knot

import org.spongepowered.asm.service.IGlobalPropertyService
import org.spongepowered.asm.service.IPropertyKey

class MixinGlobalProperties : IGlobalPropertyService {
    private data class Key(val name: String) : IPropertyKey

    override fun resolveKey(name: String): IPropertyKey = Key(name)

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey): T? = values[key] as T?
    override fun setProperty(key: IPropertyKey, value: Any?) { values[key] = value }

    @Suppress("UNCHECKED_CAST")
    override fun <T> getProperty(key: IPropertyKey, defaultValue: T): T = (values[key] ?: defaultValue) as T
    override fun getPropertyString(key: IPropertyKey, defaultValue: String): String = values[key]?.toString() ?: defaultValue

    companion object {
        private val values = HashMap<IPropertyKey, Any?>()
    }
}
