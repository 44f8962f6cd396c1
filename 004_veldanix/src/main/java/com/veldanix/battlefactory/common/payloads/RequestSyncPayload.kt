package com.veldanix.battlefactory.common.payloads

/** Client→Server: ask for a sync of Battle Factory data. */
object RequestSyncPayload : C2SBattleFactoryPayload
