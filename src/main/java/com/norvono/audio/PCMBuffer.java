package com.norvono.audio;

import java.util.ArrayList;

public class PCMBuffer {
	
	int mBlockSize;
	int idx;
	ArrayList<AudioDataBlock> mPCMBlockList;
	ArrayList<AudioDataBlock> mAvailPCMBlockList;
	AudioDataBlock mTempBlock;
	boolean endPCMReading;
	
	public PCMBuffer(int blockSize) {
		this(blockSize, 50);	
	}
	
	public PCMBuffer(int blockSize, int nBlock) {
		mBlockSize = blockSize;
		mPCMBlockList = new ArrayList<AudioDataBlock>();
	}
	
	public synchronized void addEmpty(AudioDataBlock b) {
		// the last PCM that is shorter than a block goes before the block that marks the end
		if(mTempBlock != null) {
			mTempBlock.setIdx(idx++);
			mPCMBlockList.add(mTempBlock);
			mTempBlock = null;
		}
		mPCMBlockList.add(b);
	}
	
	public synchronized void add(AudioDataBlock b) {
		AudioDataBlock datablock = new AudioDataBlock();
		if(mTempBlock != null) {
			datablock.setData(mTempBlock.getData(), mTempBlock.getLength());	
			mTempBlock = null;
		} else {
			;
		}
		
		datablock.setData(b.getData(), b.getLength());
		if(datablock.getLength() == mBlockSize) {
			datablock.setIdx(idx++);
			mPCMBlockList.add(datablock);
		} else if(datablock.getLength() > mBlockSize) {
			split(datablock);
		} else {
			mTempBlock = datablock;
		}
	}
	
	public synchronized AudioDataBlock remove(int index) throws IndexOutOfBoundsException {
		AudioDataBlock data = null;
		try {
			data = mPCMBlockList.remove(index);
		} catch(IndexOutOfBoundsException e) {
			// If there is some mTempBlocks..!
			if(mTempBlock != null) {
				if(endPCMReading || mTempBlock.getLength() == mBlockSize) {
					// There is some PCM blocks. don't notify end of PCM blocks
					data = mTempBlock;
					data.setIdx(idx++);
					mTempBlock = null;
				} else {
					throw e;
				}
			} else throw e;
		}
		return data;
	}
	
	private void split(AudioDataBlock b) {
		AudioDataBlock temp = null;
		int actualLength;
		int remainLength;
		int startIndex = 0;
		
		byte[] orgBlock = b.getData();
		remainLength = b.getLength();
		while(true) {
			if(remainLength <= 0) break;
			
			if(remainLength >= mBlockSize) {
				actualLength = mBlockSize;
			} else {
				actualLength = remainLength;
			}
			
			byte[] bTemp = new byte[actualLength];
			System.arraycopy(orgBlock, startIndex, bTemp, 0, bTemp.length);
			
			if(bTemp.length < mBlockSize) {
				mTempBlock = new AudioDataBlock(bTemp, bTemp.length);
			} else {
				temp = new AudioDataBlock(bTemp, bTemp.length);
				temp.setIdx(idx++);
				mPCMBlockList.add(temp);
			}
			
			remainLength = remainLength - actualLength;
			startIndex = startIndex + actualLength;
		}
	}

	public synchronized void setEndPCMReading(boolean endPCMReading) {
		this.endPCMReading = endPCMReading; 
	}
}
