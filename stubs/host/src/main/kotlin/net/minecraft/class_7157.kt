// Stand-in for Minecraft 1.21's CommandRegistryAccess (class_7157), passed to the command registrations.
package net.minecraft

class class_7157
