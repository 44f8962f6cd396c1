/*
 * Singleton C2SBattleFactoryPayload with no fields, so its type alone is the message.
 */
package com.veldanix.battlefactory.common.payloads

object StartBattlePayload : C2SBattleFactoryPayload
