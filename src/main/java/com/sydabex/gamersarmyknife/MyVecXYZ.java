/*
 * Holds a mutable 3D float vector that can be scaled or normalised in place, or set to the unit
 * normal of a triangle.
 */
package com.sydabex.gamersarmyknife;

public class MyVecXYZ {

	public float x = 0.0f, y = 0.0f, z = 0.0f;

	public MyVecXYZ(float ax, float ay, float az) {
		x = ax;
		y = ay;
		z = az;
	}

	public void set(float ax, float ay, float az) {
			x = ax;
			y = ay;
			z = az;
	}
	
	public void scale(float af) {
			x *= af;
			y *= af;
			z *= af;
	}
	
	public void normalize() {
		scale((float)(1.0/Math.sqrt(x*x + y*y + z*z)));
	}

	public float magnitude() {
		return (float)Math.sqrt(x*x + y*y + z*z);
	}
	
	public void computenormal (float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
		  float Qx, Qy, Qz, Px, Py, Pz;
		  Qx = x2-x1;
		  Qy = y2-y1;
		  Qz = z2-z1;
		  Px = x3-x1;
		  Py = y3-y1;
		  Pz = z3-z1;
		  set(Py*Qz - Pz*Qy, Pz*Qx - Px*Qz, Px*Qy - Py*Qx);
		  
		  	normalize();
	}	
	
	
}
