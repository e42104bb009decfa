/*
 * Plain data record for one achievement: its text, point value, earned date split into parts, and
 * secret and online/offline flags, which default to zero, empty or false.
 */
package com.belvovo.one;

class UE3Achievement
{
	public int Id = 0;
	public String Name = "";
	public String Description = "";
	public String HowTo = "";
	public int MonthEarned = 0;
	public int DayEarned = 0;
	public int YearEarned = 0;
	public int DayOfWeekEarned = 0;
	public int Points = 0;
	public boolean IsSecret = false;
	public boolean WasAchievedOnline = false;
	public boolean WasAchievedOffline = false;
}
