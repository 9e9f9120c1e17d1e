package com.ixrator.gunhockey.lib;

import java.util.Random;

/**
 * Drives the computer side: mirrors the player's x with random jitter, picks a gun by vertical
 * band and spends one round per update.
 */
public class Autopilot {
	
	
	/**
	 * Constants
	 */
	private static final int CAMERA_WIDTH = 720;
	private static final int CAMERA_HEIGHT = 1080;
	
	/**
	 * Enums
	 */
	public enum Mode {
		Basic, Advanced
	}
	
	public enum Gun {
		Pistol, Shotgun, Uzi, Sniper
	}
	
	/**
	 * Player positions in game
	 */
	private float pX;
	private float pY;
	
	/**
	 * Opponent positions in game
	 */
	private float sX = 0;
	private float sY = 0;
	
	/**
	 * Flag for empty ammo
	 */
	private boolean noammo = false;
	
	/**
	 * RNG for aim deviation
	 */
	private Random rand = new Random(10);
	
	/**
	 * Autopilot mode
	 */
	private Mode mode;
	
	/**
	 * Autopilot gun
	 */
	private Gun gun;
	
	/**
	 * Autopilot Bullets
	 */
	private int currentPistolAmmo;
	private int maxPistolAmmo;
	private int currentShotgunAmmo;
	private int maxShotgunAmmo;
	private int currentUziAmmo;
	private int maxUziAmmo;
	private int currentSniperAmmo;
	private int maxSniperAmmo;
	
	/**
	 * AI accuracy level (lower is better)
	 */
	private float aimMod;
	
	/**
	 * Constructor
	 * @param m Mode of play
	 */
	public Autopilot(Mode m, int pistol, int shotgun, int uzi, int sniper, float aimAI)
	{
		mode = m;
		gun = Gun.Pistol;
		currentPistolAmmo = pistol;
		maxPistolAmmo = pistol;
		currentShotgunAmmo = shotgun;
		maxShotgunAmmo = shotgun;
		currentUziAmmo = uzi;
		maxUziAmmo = uzi;
		currentSniperAmmo = sniper;
		maxSniperAmmo = sniper;
		aimMod = aimAI;
	}
	
	/**
	 * Update the positions of Autopilot and Player
	 */
	void update(float x, float y)
	{
		pX = x;
		pY = y;
		
		// Half a camera width left of the player, e.g. pX 500 gives 140 before jitter.
		sX = pX - (CAMERA_WIDTH / 2);
		// Jitter lies in [-aimMod/2, aimMod/2), so aimMod 100 shifts x by up to 50 either way.
		sX += (rand.nextFloat() - .5) * aimMod;
		sY = y;
		
		logic();
	}
	
	/**
	 * Add win. Reduce AI mod
	 */
	void addWin()
	{
		// Reduces only from 50 or more, so a reduction never takes aimMod below 25.
		if(aimMod >= 50)
			aimMod -= 25;
	}
	
	/**
	 * Add loss. Raise AI mod
	 */
	void addLoss()
	{
		// Raises only from 350 or less, so a raise never takes aimMod above 375.
		if(aimMod <= 350)
			aimMod += 25;
	}
	
	/**
	 * Get AI aim mod
	 */
	float getAim()
	{
		return aimMod;
	}
	
	/***
	 * Reload selected gun
	 */
	void reload(Gun g) {
		switch(g)
		{
		case Pistol:
			currentPistolAmmo = maxPistolAmmo;
			break;
		case Shotgun:
			currentShotgunAmmo = maxShotgunAmmo;
			break;
		case Uzi:
			currentUziAmmo = maxUziAmmo;
			break;
		case Sniper:
			currentSniperAmmo = maxSniperAmmo;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Get current equiped gun
	 * @return Equiped gun
	 */
	Gun getGun() {
		return gun;
	}
	
	/**
	 * X position getter
	 */
	float getX()
	{
		return sX;
	}
	
	/**
	 * Y position getter
	 */
	float getY()
	{
		return sY;
	}

	/**
	 * Check if all bullets are empty
	 */
	boolean ammoEmpty() {
		return noammo;
	}
	
	/**
	 * Autopilot decision making logic
	 */
	private void logic()
	{	
		// Recomputed every update; when set, no round is spent and the gun stays as before.
		if(currentPistolAmmo == 0 && currentShotgunAmmo == 0 &&
				currentUziAmmo == 0 && currentSniperAmmo == 0)
			noammo = true;
		else
		{
			noammo = false;
		
			// Bands of 360 units. The cast runs before the division, so sY 400 gives 1, sY -100
			// truncates to 0 and sY 1080 or more falls to default.
			int band = (int)sY / (CAMERA_HEIGHT / 3);
			
			switch(band)
			{
			// Top third. Put shotgun and uzi first
			case 0: 
				// Applied after the band is chosen, so getY returns the shifted value.
				sY -= 50;
				if(currentShotgunAmmo > 0)
				{
					gun = Gun.Shotgun;
					--currentShotgunAmmo;
				}
				else if(currentUziAmmo > 0)
				{
					gun = Gun.Uzi;
					--currentUziAmmo;
				}
				else if(currentSniperAmmo > 0)
				{
					gun = Gun.Sniper;
					--currentSniperAmmo;
				}
				else if(currentPistolAmmo > 0)
				{
					gun = Gun.Pistol;
					--currentPistolAmmo;
				}
				break;
				
			// Middle third. Put uzi first
			case 1:
				if(currentUziAmmo > 0)
				{
					gun = Gun.Uzi;
					--currentUziAmmo;
				}
				else if(currentSniperAmmo > 0)
				{
					gun = Gun.Sniper;
					--currentSniperAmmo;
				}
				else if(currentShotgunAmmo > 0)
				{
					gun = Gun.Shotgun;
					--currentShotgunAmmo;
				}
				else if(currentPistolAmmo > 0)
				{
					gun = Gun.Pistol;
					--currentPistolAmmo;
				}
				break;
				
			// Rest of the field. Put sniper, uzi first
			default:
				if(currentSniperAmmo > 0)
				{
					gun = Gun.Sniper;
					--currentSniperAmmo;
				}
				else if(currentUziAmmo > 0)
				{
					gun = Gun.Uzi;
					--currentUziAmmo;
				}
				else if(currentShotgunAmmo > 0)
				{
					gun = Gun.Shotgun;
					--currentShotgunAmmo;
				}
				else if(currentPistolAmmo > 0)
				{
					gun = Gun.Pistol;
					--currentPistolAmmo;
				}
				break;
			}
		}
	}
}
