package com.dalvelia.renderer.trafo;

public interface ITrafoView
{
	void blend(TrafoStack tA, TrafoStack tB, TrafoStack ts, TrafoStack tY, ITrafoView vA, ITrafoView vB, double ratio);
	
	default void apply(ITrafoView trafo){}
}
