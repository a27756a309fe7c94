// Stand-in for Google Play Games' SnapshotContents: an opened saved game's bytes.
package com.google.android.gms.games.snapshot;

public class SnapshotContents
{
	private byte[] bytes;

	public SnapshotContents(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] readFully()
	{
		return bytes;
	}

	public boolean writeBytes(byte[] content)
	{
		bytes = content;
		// Always true here; the library's writeBytes returns false once the contents are closed.
		return true;
	}
}
