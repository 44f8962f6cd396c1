// Stand-in for Fabric API's data generation entrypoint and generator.
package net.fabricmc.fabric.api.datagen.v1

class FabricDataGenerator

fun interface DataGeneratorEntrypoint {
    fun onInitializeDataGenerator(fabricDataGenerator: FabricDataGenerator)
}
