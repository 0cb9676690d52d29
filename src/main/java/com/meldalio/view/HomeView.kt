package com.meldalio.view

/**
 * Home View
 */
interface HomeView
{
}
