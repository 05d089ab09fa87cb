/*
 * Describes a camera size by its pixel count, a "long x short" text and a reduced aspect ratio.
 * All three are worked out from the two sides given to the constructor.
 */
package com.pelnenor.ncheckcloud.logic;

public class CameraResolution {
	private int width;
	private int height;
	private String resolutionText;
	private String aspectRatio;
	
	public CameraResolution(int width, int height){
		this.width = width;
		this.height = height;
		// The larger side always comes first, so 1080 by 1920 gives the text "1920 x 1080".
		this.resolutionText = Math.max(width, height)  + " x " + Math.min(width, height);
		// Both sides divided by their gcd give the ratio; 1920 x 1080 has gcd 120, giving "16:9".
		// If both sides are 0 the gcd is 0 and the division throws ArithmeticException.
		int greatestCommonFactor = greatestCommonFactor(width, height);
		this.aspectRatio = Math.max(width, height)/greatestCommonFactor + ":" +Math.min(width, height)/greatestCommonFactor;
	}
	
	/**
	 * Euclid's method by recursion: (1920,1080) → (1080,840) → (840,240) → (240,120) → (120,0) →
	 * 120.
	 */
	private int greatestCommonFactor(int dividend, int divisor)
	{
	    if (divisor != 0)
	    {
	      return(this.greatestCommonFactor(divisor, dividend % divisor));
	    }
	    else
	    {
	      return(dividend);
	    }
	}
	
   public String getAspectRatio() {
		return aspectRatio;
	}

	public int getHeight() {
		return height;
	}

	public int getResolution()
   {
      return width * height;
   }
   
   public String getResolutionText() {
		return resolutionText;
	}
   
   public int getWidth() {
		return width;
	}

	@Override
   public boolean equals(Object o)
   {   
      if (o instanceof CameraResolution)
      {    
         CameraResolution p = (CameraResolution)o;
         // Only pixel counts are compared, so 4x1 equals 2x2, and 1920x1080 equals 1080x1920.
         return (this.width * this.height == p.getHeight() * p.getWidth());
      }
      else
      {
         return false;
      }
   }
   
}
