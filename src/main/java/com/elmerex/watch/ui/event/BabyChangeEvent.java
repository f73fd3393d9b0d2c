/*
 * Has no fields, so its type alone carries any meaning.
 */
package com.elmerex.watch.ui.event;

public class BabyChangeEvent {
}
