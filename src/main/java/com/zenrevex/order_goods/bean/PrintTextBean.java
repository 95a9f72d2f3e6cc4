package com.zenrevex.order_goods.bean;

import com.fenvono.dp_nbtlibs.BluetoothFactory;

/**
 * One queued print command. type picks the printer call in doPrint, and int1 to int5 mean
 * different things per type: for type 1 they are PrintText's align, size and contrast; for types 2
 * and 3 they are Printcolumncontent's four column positions and, for type 3, right.
 */
public class PrintTextBean {
    private int type;
    private String text1;   private int int1;
    private String text2;   private int int2;
    private String text3;   private int int3;
    private String text4;   private int int4;
                                        private int int5;

    public PrintTextBean(String word, int align, int size, int contrast) {
        type = 1;
        this.text1 = word;
        this.int1 = align;
        this.int2 = size;
        this.int3 = contrast;
    }

    /**
     * Parameters alternate text and int in the same order Printcolumncontent takes them, so
     * text1/int1 through text4/int4 pass straight through.
     */
    public PrintTextBean(String column1, int position1, String column2, int position2, String column3, int position3, String column4, int position4) {
        type = 2;
        this.text1 = column1;
        this.text2 = column2;
        this.text3 = column3;
        this.text4 = column4;
        this.int1 = position1;
        this.int2 = position2;
        this.int3 = position3;
        this.int4 = position4;
    }

    public PrintTextBean(String column1, int position1, String column2, int position2, String column3, int position3, String column4, int position4, int right) {
        type = 3;
        this.text1 = column1;
        this.text2 = column2;
        this.text3 = column3;
        this.text4 = column4;
        this.int1 = position1;
        this.int2 = position2;
        this.int3 = position3;
        this.int4 = position4;
        this.int5 = right;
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
     * with int5; int5 is 0 unless the nine-argument constructor was used.
     */
    public void doPrint(BluetoothFactory btf){
        switch (getType()) {
            case 1:
                btf.PrintText(getText1(), getInt1(), getInt2(), getInt3());
                break;
            case 2:
                btf.Printcolumncontent(getText1(), getInt1(), getText2(), getInt2(), getText3(), getInt3(), getText4(), getInt4());
                break;
            default:
                btf.Printcolumncontent(getText1(), getInt1(), getText2(), getInt2(), getText3(), getInt3(), getText4(), getInt4(), getInt5());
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
