// Stand-in for Brigadier's CommandDispatcher: the server's command tree, passed to the command registrations.
package com.mojang.brigadier

class CommandDispatcher<S>
