/*
 * Holds one board cell as integer x/y, plus optional float rawX/rawY. All fields are public and
 * mutable, and set and setRawXY each update only their own pair.
 */
package cn.talvizo.jxb.fivechess.game;

public class Coordinate{
    public int x;
    public int y;
    /**
     * These stay 0 unless the four-argument constructor or setRawXY assigns them.
     */
    public float rawX;
    public float rawY;

    public Coordinate(){

    }
    public Coordinate(int x, int y){
        this.x=x;
        this.y=y;
    }
    public Coordinate(int x,int y,float rawX,float rawY){
        this.x=x;
        this.y=y;
        this.rawX=rawX;
        this.rawY=rawY;
    }
    public void set(int x,int y){
        this.x=x;
        this.y=y;
    }
    public void setRawXY(float rawX,float rawY){
        this.rawX=rawX;
        this.rawY=rawY;
    }
}
