/*
 * A predicate over input text; ValidatorAcceptAll returns true for any string.
 */
package com.github.kr328.clash.design.util

typealias Validator = (String) -> Boolean

val ValidatorAcceptAll: Validator = { true }
