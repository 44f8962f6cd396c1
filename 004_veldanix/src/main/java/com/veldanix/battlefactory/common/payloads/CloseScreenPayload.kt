/*
 * A client action without data, so the C2S codec sends only its tag.
 */
package com.veldanix.battlefactory.common.payloads

object CloseScreenPayload : C2SBattleFactoryPayload
