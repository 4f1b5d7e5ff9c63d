package com.netease.neox.nxandroid;

public final class R
{
	private R() {}
	
	public static final class string
	{
		private string() {}
		public static int app_name = 2131427328,
		neox_root = 2131427383;
	}
}
