package de.drariren.csl.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.graalvm.polyglot.HostAccess;

/**
 * The helper functions a proxy auto-config (PAC) script may call, as the PAC format defines them.
 * PacProxySelector binds an instance into the script context and defines one global JS function per
 * public method. Arguments arrive as JS values (strings or numbers); arguments the script leaves out
 * arrive as null.
 */
public class PacScriptMethods
{

  private static final List<String> DAYS = Arrays.asList("SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT");

  private static final List<String> MONTHS = Arrays.asList("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
                                                           "NOV", "DEC");

  /** true if the host name has no domain part, e.g. "www" */
  @HostAccess.Export
  public boolean isPlainHostName(String host)
  {
    return host.indexOf('.') < 0;
  }

  /** true if the host name ends with the domain, e.g. ("www.a.org", ".a.org") */
  @HostAccess.Export
  public boolean dnsDomainIs(String host, String domain)
  {
    return host.toLowerCase(Locale.ROOT).endsWith(domain.toLowerCase(Locale.ROOT));
  }

  /** true if the host equals hostdom, or is hostdom without its domain part */
  @HostAccess.Export
  public boolean localHostOrDomainIs(String host, String hostdom)
  {
    return host.equalsIgnoreCase(hostdom)
           || (isPlainHostName(host) && hostdom.toLowerCase(Locale.ROOT).startsWith(host.toLowerCase(Locale.ROOT) + "."));
  }

  @HostAccess.Export
  public boolean isResolvable(String host)
  {
    return dnsResolve(host) != null;
  }

  /** true if the IP address of the host lies in the net given by pattern and mask (dotted IPv4) */
  @HostAccess.Export
  public boolean isInNet(String host, String pattern, String mask)
  {
    String ip = dnsResolve(host);
    if ( ip == null || ip.indexOf(':') >= 0 )
    {
      return false;
    }
    long m = toLong(mask);
    return (toLong(ip) & m) == (toLong(pattern) & m);
  }

  /** the IPv4 address of the host (preferred, else any), or null if it cannot be resolved */
  @HostAccess.Export
  public String dnsResolve(String host)
  {
    try
    {
      InetAddress[] addresses = InetAddress.getAllByName(host);
      InetAddress result = Arrays.stream(addresses).filter(a -> a instanceof Inet4Address).findFirst().orElse(addresses[0]);
      return result.getHostAddress();
    }
    catch (UnknownHostException e)
    {
      return null;
    }
  }

  @HostAccess.Export
  public String myIpAddress()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch (UnknownHostException e)
    {
      return "127.0.0.1";
    }
  }

  /** the number of dots in the host name */
  @HostAccess.Export
  public int dnsDomainLevels(String host)
  {
    return (int) host.chars().filter(c -> c == '.').count();
  }

  /** shell expression match: '*' any characters, '?' one character */
  @HostAccess.Export
  public boolean shExpMatch(String str, String shexp)
  {
    StringBuilder regex = new StringBuilder();
    for (String part : shexp.split("((?<=[*?])|(?=[*?]))"))
    {
      regex.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
    }
    return str.matches(regex.toString());
  }

  /** weekdayRange(wd1 [, wd2] [, "GMT"]) with days "SUN".."SAT"; a range may wrap, e.g. ("FRI", "MON") */
  @HostAccess.Export
  public boolean weekdayRange(Object wd1, Object wd2, Object gmt)
  {
    List<Object> args = args(wd1, wd2, gmt);
    int today = now(args).getDayOfWeek().getValue() % 7;
    int from = DAYS.indexOf(String.valueOf(args.get(0)).toUpperCase(Locale.ROOT));
    int to = args.size() > 1 ? DAYS.indexOf(String.valueOf(args.get(1)).toUpperCase(Locale.ROOT)) : from;
    return inRange(today, from, to);
  }

  /**
   * dateRange with one value or a range of days (1-31), months ("JAN".."DEC"), years, day and month,
   * month and year, or day, month and year, each optionally followed by "GMT"
   */
  @HostAccess.Export
  public boolean dateRange(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6)
  {
    List<Object> args = args(a0, a1, a2, a3, a4, a5, a6);
    ZonedDateTime now = now(args);
    if ( args.size() == 1 )
    {
      return dateKey(args, 0, 1, now) == dateKey(args, 0, 1, null);
    }
    int half = args.size() / 2;
    return inRange(dateKey(args, 0, half, now), dateKey(args, 0, half, null), dateKey(args, half, half, null));
  }

  /** timeRange(hour), (hour1, hour2), (h1, m1, h2, m2) or (h1, m1, s1, h2, m2, s2), optionally followed by "GMT" */
  @HostAccess.Export
  public boolean timeRange(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6)
  {
    List<Object> args = args(a0, a1, a2, a3, a4, a5, a6);
    ZonedDateTime now = now(args);
    if ( args.size() == 1 )
    {
      return now.getHour() == number(args.get(0));
    }
    int half = args.size() / 2;
    int second = now.getHour() * 3600 + now.getMinute() * 60 + now.getSecond();
    int from = 0;
    int to = 0;
    for (int i = 0 ; i < 3 ; i++ )
    {
      from = from * 60 + (i < half ? number(args.get(i)) : 0);
      to = to * 60 + (i < half ? number(args.get(half + i)) : 0);
    }
    // hours only: up to the start of the second hour, e.g. (12, 13) is noon to 1pm
    return inRange(second, from, half == 1 ? to - 1 : to);
  }

  /** the given arguments up to the first missing one */
  private static List<Object> args(Object... values)
  {
    List<Object> args = new ArrayList<>();
    for (Object value : values)
    {
      if ( value == null )
      {
        break;
      }
      args.add(value);
    }
    return args;
  }

  /** the current time, in GMT if the last argument is "GMT", which is then removed */
  private static ZonedDateTime now(List<Object> args)
  {
    if ( !args.isEmpty() && "GMT".equalsIgnoreCase(String.valueOf(args.get(args.size() - 1))) )
    {
      args.remove(args.size() - 1);
      return ZonedDateTime.now(ZoneOffset.UTC);
    }
    return ZonedDateTime.now();
  }

  /**
   * Orders the fields given by args[start .. start+count) as year, month, day, from the arguments or,
   * with a date given, from that date, e.g. (5, "MAR") gives month 2 * 32 + day 5.
   */
  private static long dateKey(List<Object> args, int start, int count, ZonedDateTime date)
  {
    long year = 0;
    long month = 0;
    long day = 0;
    for (int i = start ; i < start + count ; i++ )
    {
      Object value = args.get(i);
      int monthIndex = MONTHS.indexOf(String.valueOf(value).toUpperCase(Locale.ROOT));
      if ( monthIndex >= 0 )
      {
        month = date != null ? date.getMonthValue() - 1 : monthIndex;
      }
      else if ( number(value) > 31 )
      {
        year = date != null ? date.getYear() : number(value);
      }
      else
      {
        day = date != null ? date.getDayOfMonth() : number(value);
      }
    }
    return (year * 12 + month) * 32 + day;
  }

  private static boolean inRange(long value, long from, long to)
  {
    return from <= to ? value >= from && value <= to : value >= from || value <= to;
  }

  private static int number(Object value)
  {
    return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
  }

  private static long toLong(String ip)
  {
    long result = 0;
    for (String part : ip.split("\\."))
    {
      result = (result << 8) | Integer.parseInt(part);
    }
    return result;
  }
}
