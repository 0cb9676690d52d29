/*
 * Declares HomePresenter, a class with no constructor parameters, fields or methods.
 */
package com.meldalio.presenter

class HomePresenter()
{
}
