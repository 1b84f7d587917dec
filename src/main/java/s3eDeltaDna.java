/*
 * Lets a C interface build deltaDNA events one call at a time by caching currencies, items,
 * product sets and rewards in maps keyed by name. Objects are built in order: currencies and items
 * are looked up by name when a product set is prepared, product sets are turned into JSON when a
 * reward is prepared, and createEvent pulls in both rewards and product sets.
 * s3eDeltaDna_createSDK must run before any event or upload; createEvent and uploadStoredEvents
 * check for this and quit early if it has not run. Re-adding a name replaces the earlier cached
 * entry.
 */
import android.util.Log;

import com.deltadna.android.sdk.beans.Item;
import com.deltadna.android.sdk.beans.ProductSet;
import com.deltadna.android.sdk.beans.RealCurrency;
import com.deltadna.android.sdk.beans.VirtualCurrency;
import com.deltadna.android.sdk.deltaDNASDK;
import com.deltadna.android.sdk.events.EventFactory;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************
 * 
 * Important deltaDNA SDK notes
 * 
 * There are 5 separate steps that need to be performed in order to
 * send out an event
 * 
 * 1. create real and virtual currencies
 * 2. create items
 * 3. create a product set (using real and virtual currencies and items)
 * 4. create reward set (using product sets)
 * 5. create event (using reward set)
 * 
 * With this C interface, this all needs to be done seperatly using the 
 * different function calls.
 * 
 * So, the real currencies, virtual currencies and items are chached until they
 * are collecated into product sets and then reward sets.
 * 
 *****************************************************************************/

class s3eDeltaDna 
{
	private deltaDNASDK dnaSDK = null;
	private EventFactory eventFactory = null;

    
	/**
	 * Each cache is filled by one of the add or prepare methods and read only through later
	 * lookups by name; nothing here ever removes entries.
	 */
	private HashMap<String, RealCurrency> realCurrencies = new HashMap<String, RealCurrency>();
    private HashMap<String, VirtualCurrency> virtualCurrencies = new HashMap<String, VirtualCurrency>();
    private HashMap<String, ProductSet> productSets = new HashMap<String, ProductSet>();
    private HashMap<String, JSONObject> rewards = new HashMap<String, JSONObject>();
    private HashMap<String, Item> items = new HashMap<String, Item>();
    
	public void s3eDeltaDna_createSDK(String envkey, String collectURL, String engageURL, String hashSecretName, String hashSecretKey)
	{
		// The Marmalade loader activity is handed to the SDK as its Android activity.
		LoaderActivity mainact = LoaderActivity.m_Activity;

		dnaSDK = new deltaDNASDK(mainact,
                     envkey,
                     collectURL,
                     engageURL,				//engage
                     hashSecretName,
                     hashSecretKey);

		// The event factory is cached here, and createEvent uses its being non-null to know that
		// the SDK was created.
		eventFactory = dnaSDK.getEventFactory();
	}

	public void s3eDeltaDna_closeSDK()
	{
		dnaSDK.close();
	}


	public void s3eDeltaDna_addRealCurrency(String name, int currencyAmount)
	{
		RealCurrency rc = new RealCurrency(name, currencyAmount);
		realCurrencies.put(name, rc);
	}

	public void s3eDeltaDna_addVirtualCurrency(String name, String type, int amount)
	{
		VirtualCurrency vc = new VirtualCurrency(name, type, amount);
		virtualCurrencies.put(name, vc);
	}
  
    public void s3eDeltaDna_addItem(String name, String type, int amount)
    {
    
        Item item = new Item(name, type, amount);
  
        items.put(name, item);

    }

    /**
     * Each id list holds names joined by "|", and every name is looked up in the matching cache.
     * Items and virtual currencies are added one per name, while setRealCurrency is called once
     * for each listed real currency name.
     */
    public void s3eDeltaDna_prepareProducts(String productName, String itemIds, String virtualCurrencyIds, String realCurrencyIds)
    {
        ProductSet newSet = new ProductSet();
        
        // Splitting "" still yields one empty element, so the empty check keeps an empty list from
        // being looked up as a name.
        if(!itemIds.equals(""))
        {
            String[] itemArray = itemIds.split("\\|");
            
            for(String s: itemArray)
            {
               newSet.addItem(this.items.get(s));
               
            }
        }
        else
        {
            System.out.println("DeltaDNA : No items");
        }
        
        if(!realCurrencyIds.equals(""))
        {
            String[] realCurrenciesArray = realCurrencyIds.split("\\|");
            
            for(String s: realCurrenciesArray)
            {
                newSet.setRealCurrency(this.realCurrencies.get(s));
            }

        }
        else
        {
            System.out.println("DeltaDNA : No real currency");
        }
        
        if(!virtualCurrencyIds.equals(""))
        {
            String[] vcArray = virtualCurrencyIds.split("\\|");
            for(String s: vcArray)
            {
                newSet.addVirtualCurrency(this.virtualCurrencies.get(s));
            }

        }
        else
        {
            System.out.println("DeltaDNA : No virtual currency");
        }

        // The set is stored under productName even when all three lists were empty.
        productSets.put(productName, newSet);
    }
	
    /**
     * A listed name that is not a prepared product set is left out.
     */
    public void s3eDeltaDna_prepareRewards(String reward, String products)
    {
        // The result has the form {"rewardName": reward, "rewardProducts": ...}, with each product
        // set's JSON taken at the moment this runs.
        JSONObject rewardsJSON = new JSONObject();

        String[] productsSplit = products.split("\\|");

        try
        {
            rewardsJSON.put("rewardName", reward);

            for(String key : productsSplit)
            {
                System.out.println("DeltaDNA : Add to reward  " + key);
                // accumulate turns "rewardProducts" into an array once a second product set is
                // listed.
                if(productSets.containsKey(key))
                    rewardsJSON.accumulate("rewardProducts", productSets.get(key).getJSON());
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

        // The reward is stored even if a JSONException stopped the loop part way, holding whatever
        // was added before it.
        rewards.put(reward, rewardsJSON);
    }
	
	/**
	 * An eventData entry is either "type:key:value" or "key:value". A type starting with b parses
	 * the value as boolean, one starting with i parses it as int, and any other type keeps it as a
	 * string. For example, "i:score:42|b:won:true|mode:hard" becomes
	 * {"score":42,"won":true,"mode":"hard"}.
	 */
	public void s3eDeltaDna_createEvent(String eventName, String eventData, String rewardName, String productSetName)
	{
		if(eventFactory == null)
		{
			Log.e("s3eDeltaDna", "not instaciated");
			return;
		}

        String[] eventKeyPairs = null;
        String[] productSetEntries = null;

        if(eventData != null) {
            eventKeyPairs = eventData.split("\\|");
        }

		JSONObject jsonEvent = new JSONObject();

		try {
            if(eventKeyPairs != null) {
                for (String kvPair : eventKeyPairs) {
                    String[] keyPair = kvPair.split(":");

                    // With more than three parts only the third is used as the value, so "s:k:v:w"
                    // stores k as "v".
                    if (keyPair.length > 2) {
                        switch (keyPair[0].charAt(0)) {
                            case 'b': {
                                boolean boolValue = Boolean.parseBoolean(keyPair[2]);

                                jsonEvent.put(keyPair[1], boolValue);
                                break;
                            }
                            case 'i': {
                                int value = Integer.parseInt(keyPair[2]);
                                jsonEvent.put(keyPair[1], value);
                                break;
                            }
                            default:
                                jsonEvent.put(keyPair[1], keyPair[2]);
                                break;
                        }
                    } else if(keyPair.length > 1){
                        jsonEvent.put(keyPair[0], keyPair[1]);
                    } else {
                        Log.e("s3eDeltaDna", "bad-formatted eventData");
                    }
                }
            }

            if(rewardName != null)
            {
                // An unknown reward name returns null from the map, and org.json's put with a null
                // value removes the key, so the event then has no "reward" field.
                jsonEvent.put("reward" , rewards.get(rewardName));
            }

            if(productSetName != null)
            {
                //Each entry is either a product set name, used as its own key, or key:productSetName
                productSetEntries = productSetName.split("\\|");
                
                for(String key : productSetEntries)
                {
                    String[] keySplit = key.split(":");
                    if(keySplit.length > 1)
                    {
                        // The part before the colon becomes the JSON key for the named product
                        // set; a name that was never prepared is left out.
                        if(this.productSets.containsKey(keySplit[1]))
                            jsonEvent.put(keySplit[0], this.productSets.get(keySplit[1]).getJSON());
                    }
                    else if(this.productSets.containsKey(key))
                    {
                        jsonEvent.put(key, this.productSets.get(key).getJSON());
                    }

                }
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The event is sent even after a JSONException, carrying whatever fields were put before
		// the failure.
		eventFactory.createEvent(eventName, jsonEvent);
	}

    public void s3eDeltaDna_logAllRewards()
    {
        // Debug helper that prints each cached reward's JSON to standard output.
        for(String name : rewards.keySet())
        {
            System.out.println("DeltaDNA : Reward " + name + " " + rewards.get(name));
        }
    }
    
	/**
	 * Returns false when the SDK was never created; otherwise returns whatever the SDK reports for
	 * the upload.
	 */
	public boolean s3eDeltaDna_uploadStoredEvents()
	{
		if(dnaSDK == null)
		{
			Log.e("s3eDeltaDna", "not instaciated");
			return false;
		}

		return dnaSDK.uploadStoredEvents();
	}
	
}
