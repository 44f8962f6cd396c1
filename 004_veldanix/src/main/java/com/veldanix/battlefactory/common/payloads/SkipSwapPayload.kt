/*
 * A field-less C2SBattleFactoryPayload singleton, so only its type is meaningful.
 */
package com.veldanix.battlefactory.common.payloads

object SkipSwapPayload : C2SBattleFactoryPayload
