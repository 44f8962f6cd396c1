// Stand-in for Cobblemon's ClientStorageManager: the player's party as the client knows it.
package com.cobblemon.mod.common.client.storage

class ClientStorageManager {
    val party = ClientParty()
}
