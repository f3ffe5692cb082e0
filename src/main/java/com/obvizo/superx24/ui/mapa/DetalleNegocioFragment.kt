package com.obvizo.superx24.ui.mapa

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
private const val ARG_PARAM1 = "param1"
/**
 * Being private, these keys are visible only within this file.
 */
private const val ARG_PARAM2 = "param2"
