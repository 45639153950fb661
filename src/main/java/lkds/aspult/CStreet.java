/*
 * Street node of the object tree whose children are homes. CreateHome makes CHome children, and
 * TotalLift adds up each home's lift, cabin, ask and error counts into totals for the street.
 */
package lkds.aspult;

import lkds.alib.CHomeB;
import lkds.alib.CPunctB;
import lkds.alib.CStreetB;

public class CStreet extends CStreetB {

	CStreet( CPunctB Par ){
		super( Par );
	}

	public CHomeB CreateHome(){
		return new CHome(this);
	}
	
	public int TotalLift( int[] TotalCabin, int[] TotalAsk, int[] TotalErr) {
		int RetCount=0;
		int[] HomeCabin=new int[1];
		int[] HomeAsk=new int[1];
		int[] HomeErr=new int[1];
		
		int CountCabin=0;
		int CountAsk=0;
		int CountErr=0;
		
		// m_Child is cast through raw Iterable so its items can be read as CHomeB. The three
		// one-element arrays are reused as out-parameters for each home.
		for( CHomeB Home:(Iterable<CHomeB>)(Iterable) m_Child ){
			RetCount+=Home.TotalLift( HomeCabin, HomeAsk, HomeErr );
			CountCabin+=HomeCabin[0];
			CountAsk+=HomeAsk[0];
			CountErr+=HomeErr[0];
		}
		
		TotalCabin[0]=CountCabin;
		TotalAsk[0]=CountAsk;
		TotalErr[0]=CountErr;
		
		return RetCount;
	}
	
	public int m_TotalLift=0;
	public int m_TotalAsk=0;
	public int m_TotalErr=0;
	public int m_TotalMng=0;

}
