// Stand-in for Cobblemon's FormData: the form's labels (legendary, mythical, ...).
package com.cobblemon.mod.common.pokemon

class FormData(val labels: Set<String> = emptySet())
