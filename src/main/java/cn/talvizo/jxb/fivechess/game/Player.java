/*
 * Keeps a player's name, type code and win and loss counters; the counters only ever increase.
 */
package cn.talvizo.jxb.fivechess.game;

/**
 * 记录玩家的信息,类型，输赢次数
 */
public class Player {
    String mName;
    int type;
    int mWin;
    int mLose;
    public Player(String name,int type){
        this.mName=name;
        this.type=type;
    }

    /**
     * Type 2 gets the name "White" and type 1 gets "Black"; any other type leaves mName null.
     */
    public Player(int type){
        if(type==2){
            mName="White";
        }else if(type==1){
            mName="Black";
        }
        this.type=type;
    }
    public int getType(){
        return type;
    }
    public void win(){
        mWin++;
    }
    public String getWin() {
        return String.valueOf(mWin);
    }
    public void lose(){
        mLose++;
    }
}
