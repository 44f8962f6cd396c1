package com.veldanix.battlefactory.common.payloads

/** Client → Server: request the list of active players. */
object RequestActivePlayersPayload : C2SBattleFactoryPayload
