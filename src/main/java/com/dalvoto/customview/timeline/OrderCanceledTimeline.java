/*
 * Declares a class with no fields, methods or supertype beyond Object.
 */
package com.dalvoto.customview.timeline;

public class OrderCanceledTimeline {
}
