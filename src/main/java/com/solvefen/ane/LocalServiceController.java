package com.solvefen.ane;

	public class LocalServiceController{
}
