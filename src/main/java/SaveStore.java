/*
 * Saves and loads the best score and the number of unlocked levels in the record store "GRM1", as
 * one record holding a long followed by an int. Loading reads them in the same order, so both
 * methods must change together. Each method returns false on failure and tries to close the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 将游戏数据序列化到ROM的工具类。
 *
 */
public final class SaveStore {

	public static boolean saveAll() 
	{
		System.out.println("<saveAll>");
		byte[] byteData = null;
		boolean flag = true;
		int bug = 0;
		RecordStore rs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();//创建一个数组输出流的对象
			DataOutputStream dos = new DataOutputStream(baos);//将数组输出流读取的结果填充到数据输出流
			bug = 1;
			dos.writeLong(GameCanvas.bestScore);
			dos.writeInt(GameCanvas.unlockedLevels);

			byteData = baos.toByteArray();//记录数据保存为数组
			
			baos.close();
			dos.close();
			
			flag = true;
			rs = RecordStore.openRecordStore("GRM1", true);//创建record
			// The first save adds the record; later saves overwrite record 1, which is the first
			// ID a record store assigns.
			if(rs.getNumRecords() == 0) {
				rs.addRecord(byteData, 0, byteData.length);//将数据添加到record中
			} else {
				rs.setRecord(1, byteData, 0, byteData.length);//将数据添加到record中
			}
			rs.closeRecordStore();//关闭record
		} catch(Exception e) {
			flag = false;
			System.out.println("saveAll err--------" + e + ",debug=" + bug);
			try {
				// If opening failed, rs is null; the resulting exception is swallowed here.
				rs.closeRecordStore();
			} catch (Exception e2) {
			}
		}
		return flag;
	}
	
	/**
	 * 从ROM读出保存的数据。
	 *
	 */
	public static boolean loadAll() 
	{	
		System.out.println("<readAll>");
		int bug = 0;
		RecordStore rs = null;
		try {
			try {
				rs = RecordStore.openRecordStore("GRM1",false);
			} catch (RecordStoreNotFoundException e) {
				System.out.println("NO  'ZD' recordstore!!");
				return false;
			}catch(Exception e2) {
				return false;
			}
			// Reads record 1; a record with fewer than 12 bytes makes readInt throw, and the
			// method then returns false.
			ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
			DataInputStream dis = new DataInputStream(bais);
			bug = 2;
			
			GameCanvas.bestScore = dis.readLong();
			GameCanvas.unlockedLevels = dis.readInt();
			bais.close();
			dis.close();
			rs.closeRecordStore();
			return true;
		} catch (Exception e3) {
			System.err.println("readAll err: " + e3 + " debug=" + bug);
			try {
				rs.closeRecordStore();
			} catch (Exception e4) {
			}
			return false;
		}
	}
}
