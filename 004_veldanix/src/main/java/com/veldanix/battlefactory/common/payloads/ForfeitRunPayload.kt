/*
 * Marks a forfeit request; as an object it carries no fields.
 */
package com.veldanix.battlefactory.common.payloads

object ForfeitRunPayload : C2SBattleFactoryPayload
