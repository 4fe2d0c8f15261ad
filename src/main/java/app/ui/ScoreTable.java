/*
 * Keeps a five-entry high-score table in a record store, one record per entry holding an int score
 * and a UTF name, with slots 0 to 4 at record ids 1 to 5. The arrays are the in-memory copy; each
 * getter reopens the store, reloads the arrays and closes it again. insert places a new score in
 * order before saving, and the constructor writes defaults out on first run.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class ScoreTable {

    private RecordStore store = null;
    private String storeName = "";
    /**
     * Kept in descending score order by setDefaults and insert; index 0 is the top entry.
     */
    public String[] names=new String[5];
    public int[] scores=new int[5];
    public String[] lines = new String[5];

    public ScoreTable( String recordstore){

        storeName = recordstore;
        openStore();
        load();
        save();
        closeStore();
     }
  public void setDefaults()
  {
    names[0]="1.";
    names[1]="2.";
    names[2]="3.";
    names[3]="4.";
    names[4]="5.";
    scores[0]=100;
    scores[1]=80;
    scores[2]=60;
    scores[3]=40;
    scores[4]=20;
  }
    public void openStore() {
        try {
            store=RecordStore.openRecordStore(storeName,true);
        } catch (Exception e) {
            System.out.println("Error opening" + storeName + ":" +e.toString());
  } }
    public void closeStore() {
        try {
      store.closeRecordStore();
  } catch (Exception e) {
            System.out.println("Error closing" + e.toString());
  } }
    public void save() {

     try
    {
         // A store without exactly five records has five new records appended; otherwise records 1
         // to 5 are overwritten in place.
         if(store.getNumRecords()!=5)
         {
             for(int i=0;i<5;i++)
             {
               ByteArrayOutputStream baos=new ByteArrayOutputStream();
	       DataOutputStream dos=new DataOutputStream(baos);

               // Each record is a 4-byte big-endian score followed by writeUTF's length-prefixed
               // name; load reads them back in this order.
               dos.writeInt(scores[i]);
               dos.writeUTF(names[i]);

               byte[] tmp = baos.toByteArray();
               store.addRecord(tmp,0,baos.size());
               baos.close();
               dos.close();
             }
        }
         else
         {
             for(int i=0;i<5;i++)
             {
		// A failure on one entry is printed, and the remaining entries are still written.
		try
                 {
		   ByteArrayOutputStream baos=new ByteArrayOutputStream();
		   DataOutputStream dos=new DataOutputStream(baos);

		   dos.writeInt(scores[i]);
		   dos.writeUTF(names[i]);
                   byte[] tmp = baos.toByteArray();
		   // Record ids start at 1, so slot i goes to id i+1.
		   store.setRecord(i+1,tmp,0,tmp.length);
		   baos.close();
		   dos.close();
                }
                catch(Exception e)
                {
                    System.out.println("Error adding record full"+i+e.toString());
                }
            }
        }
     }
    catch(Exception e)
    {
        System.out.println("Error saving" + e.toString());
    }
    }
    public int getTopScore() {
        openStore();
	load();
        closeStore();
	return scores[0];
    }
    public int getLowestScore() {
        openStore();
	load();
        closeStore();
	return scores[4];
    }
    public String getTopName()
    {
        openStore();
	load();
        closeStore();
	return names[0];
    }
    public String getLowestName()
    {
        openStore();
	load();
        closeStore();
	return names[4];
    }
    public String getName(int i)
    {
        openStore();
	load();
        closeStore();
	return names[i];
    }
    public int getScore(int i)
    {
        openStore();
	load();
        closeStore();
	return scores[i];
    }
    /**
     * Builds display strings as name, three spaces and score, e.g. "1.   100" for the default top
     * entry.
     */
    public void formatLines()
    {
        openStore();
	load();
        closeStore();
        for(int i=0;i<5;i++)
        {
              lines[i]=names[i]+"   "+scores[i];
        }
    }
    public void refresh() {
        openStore();
	load();
        closeStore();
    }
    public void touch() {
        openStore();
	load();
        closeStore();
    }
    public void load() {
         try
	{
                // An empty store leaves the defaults in the arrays, and the constructor's save
                // then writes them out.
                if(store.getNumRecords()<=0)
                {
                    setDefaults();
                    return;
                }
                // The buffer grows to the largest record seen so far and is reused; bytes left
                // after a shorter record are not read, since reading stops after the name.
                byte[] tmpbuf=new byte[5];
		for(int i=0;i<store.getNumRecords();i++)
		{
                    if(store.getRecordSize(i+1)>tmpbuf.length)
                    {
                        tmpbuf=new byte[store.getRecordSize(i+1)];
                    }
                    store.getRecord(i+1,tmpbuf,0);
		    ByteArrayInputStream bais=new ByteArrayInputStream(tmpbuf);
		    DataInputStream dis=new DataInputStream(bais);
                    scores[i]=dis.readInt();
                    names[i]=dis.readUTF();
                }

         }
         catch(Exception e)
         {
             System.out.println("Error reading record "+e.toString());
         }
    }
    /**
     * Takes a record id, starting at 1, and needs the store to be open.
     */
    public void deleteRecord(int id)
    {
      try
        {
            store.deleteRecord(id);
        }
        catch(Exception e)
        {
              System.out.println("Error del record"+e.toString());
        }
    }
    public void insert(String name,int score) {
     openStore();
     load();
     int i = 0;
        boolean flag=false;
        // Finds the first slot with a strictly lower score, shifts slots i to 3 down one so slot 4
        // drops off, then writes the new entry. Equal scores stay ahead, e.g. 100,80,60,40,20 plus
        // 70 gives 100,80,70,60,40. A score no higher than all five changes nothing, but the table
        // is still saved.
        while ((i < 5) & (flag == false)) {
            if ((scores[i] < score) & (i <= 4)) {
                int k = 3;
                while (k >= i) {
                    names[k+1] = names[k];
                    scores[k + 1] = scores[k];
                    k--;
                }
                scores[i] = score;
                names[i] = name;
                flag = true;
            }
            i++;
        }
        save();
        closeStore();
    }
}
