/*
 * Concrete subclass with no additions, letting the abstract base be instantiated.
 */
package com.cydetra.flus.slidemenu;

public class SlidingMenuBuilderConcrete extends SlidingMenuBuilderBase {

}
