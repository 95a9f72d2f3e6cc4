package com.zenrevex.order_goods.bean;

import com.fenvono.dp_nbtlibs.BluetoothFactory;

/**
 * One queued print command. type picks the printer call in doPrint, and int1 to int5 mean
 * different things per type: for type 1 they are margin, justification and bold; for types 2 and 3
 * they are amount, price, total price, divide and bold.
 */
public class PrintTextBean {
    private int type;
    private String text1;   private int int1;
    private String text2;   private int int2;
    private String text3;   private int int3;
    private String text4;   private int int4;
                                        private int int5;

    public PrintTextBean(String word, int margin, int justification, int bold) {
        type = 1;
        this.text1 = word;
        this.int1 = margin;
        this.int2 = justification;
        this.int3 = bold;
    }

    /**
     * Parameters alternate text and int in the same order Printcolumncontent takes them, so
     * text1/int1 through text4/int4 pass straight through.
     */
    public PrintTextBean(String itemName, int amount, String itemPrice, int price, String itemTotalPrice, int totalPrice, String itemVolume, int divide) {
        type = 2;
        this.text1 = itemName;
        this.text2 = itemPrice;
        this.text3 = itemTotalPrice;
        this.text4 = itemVolume;
        this.int1 = amount;
        this.int2 = price;
        this.int3 = totalPrice;
        this.int4 = divide;
    }

    public PrintTextBean(String itemName, int amount, String itemPrice, int price, String itemTotalPrice, int totalPrice, String itemVolume, int divide, int bold) {
        type = 3;
        this.text1 = itemName;
        this.text2 = itemPrice;
        this.text3 = itemTotalPrice;
        this.text4 = itemVolume;
        this.int1 = amount;
        this.int2 = price;
        this.int3 = totalPrice;
        this.int4 = divide;
        this.int5 = bold;
    }

    public int getType() {
        return type;
    }

    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getText3() {
        return text3;
    }

    public String getText4() {
        return text4;
    }

    public int getInt1() {
        return int1;
    }

    public int getInt2() {
        return int2;
    }

    public int getInt3() {
        return int3;
    }

    public int getInt4() {
        return int4;
    }

    public int getInt5() {
        return int5;
    }

    /**
     * Any type other than 1 or 2 falls to the default branch, which uses the nine-argument call
     * with int5; int5 is 0 unless the bold constructor was used.
     */
    public void doPrint(BluetoothFactory bq){
        switch (getType()) {
            case 1:
                bq.PrintText(getText1(), getInt1(), getInt2(), getInt3());
                break;
            case 2:
                bq.Printcolumncontent(getText1(), getInt1(), getText2(), getInt2(), getText3(), getInt3(), getText4(), getInt4());
                break;
            default:
                bq.Printcolumncontent(getText1(), getInt1(), getText2(), getInt2(), getText3(), getInt3(), getText4(), getInt4(), getInt5());
                break;
        }
        // 每条打印命令之间短暂停顿
        try {
            // Blocks the calling thread 24 ms per command, so printing 50 lines takes at least 1.2
            // s.
            Thread.sleep(24);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
