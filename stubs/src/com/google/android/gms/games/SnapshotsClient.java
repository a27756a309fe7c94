// Stand-in for Google Play Games' SnapshotsClient: saved games by name, kept in the process.
// commitAndClose keeps a snapshot's bytes for the next open.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient
{
	public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

	private static final Map<String, byte[]> saved = new HashMap<String, byte[]>();

	/** A missing save opens empty (GPGLib opens only with createIfNotFound). */
	public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy)
	{
		// createIfNotFound and conflictPolicy are ignored and no conflict is ever returned; Play
		// Games fails to open a missing save unless createIfNotFound is set.
		byte[] bytes = saved.containsKey(fileName) ? saved.get(fileName) : new byte[0];
		return Tasks.forResult(new DataOrConflict<Snapshot>(new Snapshot(new SnapshotMetadata(fileName), new SnapshotContents(bytes))));
	}

	public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange)
	{
		saved.put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
		return Tasks.forResult(snapshot.getMetadata());
	}

	/** Closes an opened snapshot, keeping none of its changes. */
	public Task<Void> discardAndClose(Snapshot snapshot)
	{
		return Tasks.forResult(null);
	}

	public static class DataOrConflict<T>
	{
		private final T data;

		DataOrConflict(T data)
		{
			this.data = data;
		}

		public T getData()
		{
			return data;
		}
	}
}
