package com.brinedor.photoplus.flows;

import com.brinedor.photoplus.common.FlowBox;
import com.brinedor.photoplus.common.FlowPoint;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Reorders the 102400-byte blocks of the file written by EncryptVideo (filein) and writes them to
 * fileout.
 */
public class DecryptVideo extends FlowPoint{
    long half;
    long length;
    final String key_filein="filein";
    final String key_fileout="fileout";
    final int BYTE_MAX=1024;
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
        FileOutputStream fileOut=new FileOutputStream(flowBox.getVarString(params.get(key_fileout)));

        long fileSize=raf.length();
        long blockMax=fileSize/102400;
        long blockLength=fileSize%102400;
        long blockMax_2=blockMax/2;
        long blockRest=blockMax-blockMax_2;

        long pos_front=0;
        // Example: a file of 5 blocks plus 300 bytes gives blockMax 5, blockLength 300, blockMax_2
        // 2, blockRest 3 and pos_front_half 300+3*102400=307500.
        long pos_front_half=blockLength+blockRest*102400;

        long pos=pos_front;
        long readLength=0;
        byte[] bytes = new byte[102400];

        pos=pos_front_half;
        raf.seek(pos);
        int len1;
        int i1;
        int i2;
        int len2;

        // Half rounded up: a blockMax_2 of 3 gives 2 iterations.
        len2=(int) (blockMax_2/2+blockMax_2%2);
        for (i1=0; i1 < len2; i1++){
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);
            readLength+=len1;

            raf.skipBytes((len2-1)*102400);
            if((len1=raf.read(bytes)) > 0) {
                fileOut.write(bytes, 0, len1);
            }else{
                break;
            }

            pos = pos_front_half + (i1+1)*102400;
            raf.seek(pos);
            readLength+=len1;
        }

        // The second pass reads from the file start and is sized by blockRest. The tail and the
        // front half follow this half, so with an odd blockRest the last iteration reads one block.
        raf.seek(pos_front);
        len2=(int) (blockRest/2+blockRest%2);
        for (i2=0; i2 < len2; i2++){
            len1=raf.read(bytes);
            fileOut.write(bytes, 0, len1);
            readLength+=len1;

            raf.skipBytes((len2-1)*102400);
            if(i2 < blockRest/2 && (len1=raf.read(bytes)) > 0) {
                fileOut.write(bytes, 0, len1);
            }else{
                break;
            }

            pos = pos_front + (i2+1)*102400;
            raf.seek(pos);
            readLength+=len1;
        }

        if (blockLength>0) {
            pos =pos_front_half-blockLength;

            raf.seek(pos);
            raf.read(bytes);
            // The read may fill the whole buffer, but only blockLength bytes are written.
            fileOut.write(bytes, 0, (int)blockLength);

            readLength+=blockLength;
        }

        flowBox.log("video write length:%d",readLength);

        raf.close();
        fileOut.close();

        flowBox.notifyFlowContinue();
    }
}
