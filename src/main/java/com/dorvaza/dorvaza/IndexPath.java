/*
 * Mutable pair of row and section indices; the constructors are package-private, so code in other
 * packages uses Create.
 */
package com.dorvaza.dorvaza;

public class IndexPath
{
	public int row;
	public int section;
	
	IndexPath()
	{
		row = 0;
		section = 0;		
	}
	
	IndexPath(int r, int s)
	{
		row = r;
		section = s;		
	}
	
	public static IndexPath Create(int r, int s)
	{
        return new IndexPath(r, s);
	}
}
