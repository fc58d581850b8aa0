/*
 * Empty abstract class: it declares no fields, methods or behaviour.
 */
package com.iflytek.elpmobile.englishweekly.engine.network;

public abstract class JasonToInfo {

}
