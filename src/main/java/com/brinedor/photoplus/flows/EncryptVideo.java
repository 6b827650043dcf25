/*
 * Scrambles a file by copying it in 102400-byte blocks into a different order, reading filein by
 * random access and writing fileout in sequence. The block split computed from the file size
 * drives five passes. DecryptVideo derives its offsets from the same blockMax_2 and blockRest
 * values.
 */
package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Copies the file named by filein into fileout in 102400-byte blocks. The back half comes first,
 * then the front half.
 * Within each half the even-offset blocks come before the odd ones.
 */
public class EncryptVideo extends FlowPoint{
    final String key_filein="filein";
    final String key_fileout="fileout";
    @Override
    public void run(FlowBox flowBox) throws Exception {

        String filein=flowBox.getVarString(params.get(key_filein));
        RandomAccessFile raf=null;
        try {
            raf=new RandomAccessFile(filein,"r");
        } catch (FileNotFoundException e) {
            flowBox.log("file not found:%s",filein);
        }
        if (raf==null){
            flowBox.error();
            return;
        }
        // The output file is opened only after the input opens. A missing input ends the step with
        // flowBox.error() and creates no output file.
        FileOutputStream fileOut=new FileOutputStream(flowBox.getVarString(params.get(key_fileout)));

        // Example: a file of 5 blocks plus 300 bytes gives blockMax 5, blockMax_2 2 and blockRest
        // 3. The output order is then blocks 2, 4 and 3, the 300-byte tail, then blocks 0 and 1.
        long fileSize=raf.length();
        long blockMax=fileSize/102400;
        long blockLength=fileSize%102400;
        long blockMax_2=blockMax/2;
        long blockRest=blockMax-blockMax_2;

        long pos=0;
        long readLength=0;
        byte[] bytes = new byte[102400];

        //back half first: every other block, then the skipped blocks, then the tail
        pos=blockMax_2*102400;
        raf.seek(pos);
        int len1;
        for (int i1=0;i1<blockRest/2+blockRest%2;i1++){
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);
            readLength+=len1;
            raf.skipBytes(102400);
        }

        // This pass starts one block past the back half's start to pick up the blocks the first
        // pass skipped. Its count rounds down, so neither pass reads into the tail.
        pos=(1+blockMax_2)*102400;
        raf.seek(pos);
        for (int i1=0;i1<blockRest/2;i1++){
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);
            readLength+=len1;
            raf.skipBytes(102400);
        }

        // A file under 102400 bytes has blockMax 0, so every loop is skipped and only this tail
        // copy runs.
        if (blockLength>0) {
            pos=fileSize-blockLength;

            raf.seek(pos);
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);

            readLength+=len1;
        }

        //then the front half in the same order
        pos=0;
        raf.seek(pos);
        for (int i1=0;i1<blockMax_2/2+blockMax_2%2;i1++){
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);
            readLength+=len1;
            raf.skipBytes(102400);
        }

        pos=102400;
        raf.seek(pos);
        for (int i1=0;i1<blockMax_2/2;i1++){
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);
            readLength+=len1;
            raf.skipBytes(102400);
        }

        flowBox.log("video write length:%d",readLength);

        raf.close();
        fileOut.close();

        flowBox.notifyFlowContinue();
    }
}
