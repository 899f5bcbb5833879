/*
 * Parcelable type that carries no data: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so CREATOR always rebuilds an empty instance.
 */
package com.km.cartooncamera.gallerywithflicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopBackground implements Parcelable {

	
	/**
	 * Reads nothing, to match writeToParcel; any field given to this class must be written and
	 * read in the same order in both.
	 */
	public TopBackground(Parcel in){
     }
	public TopBackground(){
		
	}
     
     @Override
     public int describeContents() {
             return 0;
     }
     @Override
     public void writeToParcel(Parcel dest, int flags) {
            
             
     }

     public static final Parcelable.Creator<TopBackground> CREATOR = new Parcelable.Creator<TopBackground>() {
             public TopBackground createFromParcel(Parcel in) {
                     return new TopBackground(in);
             }

             public TopBackground[] newArray(int size) {
                     return new TopBackground[size];
             }
     };

	 
}
