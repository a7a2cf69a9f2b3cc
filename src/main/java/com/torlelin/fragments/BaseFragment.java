/*
 * Declares an empty abstract type with no members; it does not extend Fragment.
 */
package com.torlelin.fragments;

public abstract class BaseFragment {
}
