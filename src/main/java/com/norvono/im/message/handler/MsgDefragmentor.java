/*
 * Reassembles fragmented service messages. Partial buffers are kept by fragment reference until
 * the received byte count equals the total size. Messages that are not fragmented pass straight
 * through.
 */
package com.norvono.im.message.handler;

import com.norvono.im.message.MsgCommon;
import com.norvono.im.message.MsgService;

import java.util.HashMap;

public class MsgDefragmentor {

	/**
	 * Keys are the fragment reference as a string. One buffer is held per message that is still
	 * being assembled.
	 */
	private HashMap<String, MsgService> defragmentMap;

	public MsgDefragmentor () {
		defragmentMap = new HashMap<String, MsgService>();
	}

	public synchronized MsgCommon defragment(MsgCommon msg) {
		if (msg instanceof MsgService) {
			MsgService msgSVC = (MsgService) msg;
			if (!msgSVC.isFragmented()) {
				return msg;
			}

			String defragID =  String.valueOf(msgSVC.getFragmentReference());
			MsgService defraggedMsg = defragmentMap.get(defragID);

			if (defraggedMsg == null) {
				// first fragment
				int totalSize = msgSVC.getFragmentTotalSize();
				// The first fragment seen fixes the buffer size at the fragment's total size. A
				// negative total, or a piece that does not fit, drops the fragment and returns
				// null.
				if (totalSize < 0 || !isFragmentInBounds(msgSVC, totalSize)) {
					return null;
				}
				defraggedMsg = new MsgService(msgSVC);
				defragmentMap.put(defragID, defraggedMsg);

				byte[] newCommandPayload = new byte[msgSVC.getFragmentTotalSize()];
				// Fragments can arrive in any order, because each is copied to its own byte
				// offset.
				System.arraycopy(msgSVC.getCommandPayload(), 0, newCommandPayload, msgSVC.getFragmentByteOffset(), msgSVC.getFragmentSize());
				defraggedMsg.setCommandPayload(newCommandPayload);
				defraggedMsg.setRecvFragmentSize(msgSVC.getFragmentSize());
			} else {
				byte[] buffer = defraggedMsg.getCommandPayload();
				if (buffer == null || !isFragmentInBounds(msgSVC, buffer.length)) {
					return null;
				}
				System.arraycopy(msgSVC.getCommandPayload(), 0, buffer, msgSVC.getFragmentByteOffset(), msgSVC.getFragmentSize());
				defraggedMsg.setRecvFragmentSize(defraggedMsg.getRecvFragmentSize() + msgSVC.getFragmentSize());
			}

			// final fragment
			if (defraggedMsg.getRecvFragmentSize() != msgSVC.getFragmentTotalSize()) {
				// we don't return a msg at this point. Waiting for more fragments
				return null;
			}

			// we have received all the message!
			defragmentMap.remove(defragID);
			defraggedMsg.setFragmented(false);
			
			// The joined payload is decoded only once it is complete. It takes the last fragment's
			// sequence number and then recomputes its key.
			defraggedMsg.decodeCommandPayload();
			defraggedMsg.setSequenceNumber(msg.getSequenceNumber());
			defraggedMsg.setKey();
			return defraggedMsg;
		} else {
			return msg;
		}
	}

	/**
	 * Example: with offset 1024, size 1024 and buffer 2500, the check 1024 <= 2500 - 1024 passes.
	 * It also needs the fragment's own payload to hold at least size bytes.
	 */
	private static boolean isFragmentInBounds(MsgService frag, int bufferLength) {
		byte[] payload = frag.getCommandPayload();
		int offset = frag.getFragmentByteOffset();
		int size = frag.getFragmentSize();
		return payload != null && offset >= 0 && size >= 0
				&& size <= payload.length && offset <= bufferLength - size;
	}
}
