/*
 * Picks the CSV or PDF exporter for a driver's records by the driver's rule set, and returns the
 * file that exporter produces. Both public methods read the rule set from eldDataFile.getDriver()
 * and walk the same chain of rule-set tests, so a change to one chain should usually be matched in
 * the other. A rule set goes to ExportDataManagerCanada only when it passes Utils.isCanada and
 * none of the earlier tests; every other matched rule set goes to ExportDataManagerUSA. A null
 * input, a null driver, an unmatched rule set or any exception gives null, and exceptions are
 * reported to Crashlytics instead of being thrown.
 */
package apollo.hos.export;

import java.io.File;

import modelClasses.csv.ELDDataFile;

import utils.Utils;

public class ExportDataManager
{
	private static final String TAG = ExportDataManager.class.getSimpleName();
	/**
	 * Lazily created shared instance; the constructor is also public, so other instances can exist
	 * next to this one.
	 */
	private static ExportDataManager exportDataManager;

	public ExportDataManager()
	{
	}

	/**
	 * Creates the shared instance on the first call and returns the same one afterwards; if
	 * creation throws, the error is reported and the current value is returned, which is null on a
	 * first call.
	 */
	public static ExportDataManager getInstance()
	{
		try
		{
			if (exportDataManager == null)
			{
				exportDataManager = new ExportDataManager();
			}

		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".getInstance(): ", e.getMessage());
		}

		return exportDataManager;

	}

	public File CreateELDRecordsCSV(final ELDDataFile eldDataFile)
	{
		// Stays null unless a branch returns a file, so every failure path below ends in a null
		// return.
		File result = null;
		try
		{
			if (eldDataFile != null && eldDataFile.getDriver() != null)
			{
				int ruleSet = eldDataFile.getDriver().getRuleSet();
				// Tests run in order and the first match wins. Any value below 3, negatives
				// included, goes to the USA exporter without calling the Utils tests, and a rule
				// set that also passes isCanada still goes to USA if an earlier test matches it.
				if ((ruleSet < 3) || Utils.isFlorida(ruleSet) || Utils.isMichigan(ruleSet))
				{
					// USA Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if(Utils.isOilfield(ruleSet))
				{
					//Oilfield Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);

				} else if (Utils.isTexas(ruleSet))
				{
					// Texas Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);

				}
				else if (Utils.isCanada(ruleSet))
				{
					// Canada Rules
					result = ExportDataManagerCanada.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if (Utils.isMexico(ruleSet))
				{
					// Mexico Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if (Utils.isPassenger(ruleSet))
				{
					//Passenger Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if (Utils.isAsphalt(ruleSet))
				{
					// AsphaltTank Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if (Utils.isCalifornia(ruleSet))
				{
					// CA Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if (Utils.isAlaska(ruleSet))
				{
					// AK Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else if (Utils.isOversized(ruleSet))
				{
					//Oversized Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsCSV(eldDataFile);
				}
				else
				{
					// Other rules
					//TODO: create logic to other rule sets
					result = null;
				}
			}
		}
		catch (Exception e)
		{
			// Only the message text is sent, so the caller sees nothing but a null result.
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsCSV: ", e.getMessage());
		}
		return result;
	}

	public File CreateELDRecordsPDF(final ELDDataFile eldDataFile)
	{
		File result = null;
		try
		{
			if (eldDataFile != null && eldDataFile.getDriver() != null)
			{
				int ruleSet = eldDataFile.getDriver().getRuleSet();
				// Same dispatch as the CSV method. For example, rule set 2 goes straight to
				// ExportDataManagerUSA.CreateELDRecordsPDF, while a Canada rule set that fails
				// every earlier test goes to ExportDataManagerCanada.
				if ((ruleSet < 3) || Utils.isFlorida(ruleSet) || Utils.isMichigan(ruleSet))
				{
					// USA Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if(Utils.isOilfield(ruleSet))
				{
					//Oilfield Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);

				}
				else if (Utils.isTexas(ruleSet))
				{
					// Texas Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);

				}
				else if (Utils.isCanada(ruleSet))
				{
					// Canada Rules
					result = ExportDataManagerCanada.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if (Utils.isMexico(ruleSet))
				{
					// Mexico Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if (Utils.isPassenger(ruleSet))
				{
					//Passenger Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if (Utils.isAsphalt(ruleSet))
				{
					// AsphaltTank Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if (Utils.isCalifornia(ruleSet))
				{
					// CA Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if (Utils.isAlaska(ruleSet))
				{
					// AK Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else if (Utils.isOversized(ruleSet))
				{
					//Oversized Rules
					result = ExportDataManagerUSA.getInstance().CreateELDRecordsPDF(eldDataFile);
				}
				else
				{
					// Other rules
					//TODO: create logic to other rule sets
					result = null;
				}
			}
		}
		catch (Exception e)
		{
			Utils.SendErrorToFirebaseCrashlytics(TAG + ".CreateELDRecordsPDF: ", e.getMessage());
		}
		return result;
	}
}
